%------------------------------------------------------------------------------
% A provable first-order problem: parents are ancestors, ancestry is transitive,
% so anna, carl's grandparent, is his ancestor. SPASS's proof of it marks
% literals with *, + and *l.
%------------------------------------------------------------------------------
fof(parent_ancestor,axiom,
    ! [X,Y] : ( parent(X,Y) => ancestor(X,Y) ) ).

fof(ancestor_transitive,axiom,
    ! [X,Y,Z] : ( ( ancestor(X,Y) & ancestor(Y,Z) ) => ancestor(X,Z) ) ).

fof(anna_bert,axiom,
    parent(anna,bert) ).

fof(bert_carl,axiom,
    parent(bert,carl) ).

fof(anna_ancestor_carl,conjecture,
    ancestor(anna,carl) ).
